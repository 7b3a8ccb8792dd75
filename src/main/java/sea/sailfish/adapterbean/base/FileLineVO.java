/*
 * Data holder for one line of text, flagged when it is a title row.
 */
package sea.sailfish.adapterbean.base;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class FileLineVO {
    private String content;
    private boolean isTitle;   //是否是标题栏
}
