/*
 * Fieldless class; an instance carries no data beyond its type.
 */
package sea.sailfish.model.eventbean;

public class NewMessageReceiveEvent {

}
