/*
 * Fieldless class; only its type distinguishes an instance.
 */
package sea.sailfish.model.eventbean;

public class ProjectReddotEvent {

}
