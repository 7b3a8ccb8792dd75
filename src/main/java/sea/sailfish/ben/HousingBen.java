/*
 * Carries one housing record as four strings with hand-written accessors; @Data still supplies
 * equals and hashCode over all four fields, so two records match only when every field, nulls
 * included, is equal.
 */
package sea.sailfish.ben;

import lombok.Data;

//房源管理实体类
@Data
public class HousingBen {
    private String housing_id ;//房源id
    private String housing_name ;//房源名称
    private String housing_xuqiu ;//房源需求
    private String updata_time ;//修改时间

    public void setHousing_id(String housing_id) {
        this.housing_id = housing_id;
    }

    public void setHousing_name(String housing_name) {
        this.housing_name = housing_name;
    }

    public void setHousing_xuqiu(String housing_xuqiu) {
        this.housing_xuqiu = housing_xuqiu;
    }

    public void setUpdata_time(String updata_time) {
        this.updata_time = updata_time;
    }

    @Override
    public String toString() {
        // Follows the ClassName(field=value, ...) shape that Lombok generates, and unset fields
        // print as null.
        return "HousingBen(housing_id=" + this.getHousing_id() + ", housing_name=" + this.getHousing_name() + ", housing_xuqiu=" + this.getHousing_xuqiu() + ", updata_time=" + this.getUpdata_time() + ")";
    }

    public String getHousing_id() {
        return housing_id;
    }

    public String getHousing_name() {
        return housing_name;
    }

    public String getHousing_xuqiu() {
        return housing_xuqiu;
    }

    public String getUpdata_time() {
        return updata_time;
    }
}
