/*
 * Holds the text of one list row and whether that row is ticked.
 */
package sea.sailfish.activity.common;

import lombok.Data;

@Data
public class ListViewItemVO {
    private boolean selected;

    private String value;

    public ListViewItemVO(boolean selected, String value) {
        this.selected = selected;
        this.value = value;
    }
}
