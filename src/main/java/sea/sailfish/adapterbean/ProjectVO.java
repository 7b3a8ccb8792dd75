/*
 * Lombok's @Data generates the accessors, equals, hashCode and toString; JsonUtil maps fields
 * directly, so these field names are the JSON keys.
 */
package sea.sailfish.adapterbean;

import lombok.Data;

/**
 * 新房项目列表的Bean
 */
@Data
public class ProjectVO {
    private int id;//项目在缓存列表中的位置
    private long projectid;//项目ID
    private String projecName;//项目名
    private String imagePath;//项目图片
    private String averaPrice;//均价
    private String address;//项目地址
    private String brokerage;//奖励值，如 3万
    private String labelContent;//奖励说明
}
