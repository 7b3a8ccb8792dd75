/*
 * Holds one client record as six strings, and toString joins them with Chinese labels into one
 * display line. Lombok's @Data skips the accessors written here by hand but still adds equals,
 * hashCode and a no-argument constructor.
 */
package sea.sailfish.ben;

import lombok.Data;

//客户管理实体类
@Data
public class ClientBen  {
    /**
     * Every field starts as null and nothing checks or formats it, so clien_time keeps whatever
     * text a caller sets.
     */
    private String clien_id ;//客户id
    private String clien_name ;//客户姓名
    private String clien_xuqiu ;//客户需求
    private String clien_time ;//修改时间
    private String clien_suoming ;//客户说明
    private String zimu ;//客户姓名字母

    public void setClien_id(String clien_id) {
        this.clien_id = clien_id;
    }

    public void setClien_name(String clien_name) {
        this.clien_name = clien_name;
    }

    public void setClien_suoming(String clien_suoming) {
        this.clien_suoming = clien_suoming;
    }

    public void setClien_time(String clien_time) {
        this.clien_time = clien_time;
    }

    public void setClien_xuqiu(String clien_xuqiu) {
        this.clien_xuqiu = clien_xuqiu;
    }

    public void setZimu(String zimu) {
        this.zimu = zimu;
    }

    public String getClien_id() {
        return clien_id;
    }

    public String getClien_name() {
        return clien_name;
    }

    public String getClien_xuqiu() {
        return clien_xuqiu;
    }

    public String getClien_time() {
        return clien_time;
    }

    public String getClien_suoming() {
        return clien_suoming;
    }

    public String getZimu() {
        return zimu;
    }

    @Override
    public String toString() {
        // String concatenation turns each unset field into the text null; a client with only a
        // name set prints null after every other label.
        return "客户姓名:"+getClien_name()+"\t"+
                "客户需求"+getClien_xuqiu()+"\t"+
                "客户说明："+getClien_suoming()+
                "修改日期："+getClien_time()+"\t"+
                "客户姓名首字母："+getZimu();
    }
}
