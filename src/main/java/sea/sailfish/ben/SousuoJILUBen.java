/*
 * Wraps a single search keyword string; equals and hashCode from @Data compare only that field.
 */
package sea.sailfish.ben;

import lombok.Data;

//房源和客户搜索搜索记录实体类
@Data
public class SousuoJILUBen {
    private String cong ;//关键字

    public void setCong(String cong) {
        this.cong = cong;
    }

    @Override
    public String toString(){
        return "SousuoJILUBen(cong=" + getCong() + ")";
    }

    public String getCong() {
        return cong;
    }
}
