/*
 * Fieldless class whose instances differ only by their type.
 */
package sea.sailfish.model.eventbean;

public class ModelFetchEvent {

}
