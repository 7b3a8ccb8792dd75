/*
 * Fieldless class; its instances carry no data, only their type.
 */
package sea.sailfish.model.eventbean;

public class AccountProfileUpdateEvent {


}
