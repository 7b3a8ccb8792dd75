/*
 * Fieldless class with no state; its type is its only content.
 */
package sea.sailfish.model.eventbean;

public class ProjectUpdateEvent {

}
