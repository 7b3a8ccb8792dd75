/*
 * Plain data holder for an account profile; Lombok's @Data generates getters, setters, equals,
 * hashCode and toString over every field, so two profiles are equal only when all fields, id
 * included, match.
 */
package sea.sailfish.dbo.base;

import lombok.Data;

@Data
public class AccountProfile {
    private long id;

    private String ida;
    private String phone;

    private String title;

    private String status;

    private String name;
    private String gender;

    private String company;

    private String photoPath;
    private String phoneNoA;
    private String phoneNoB;

    private String phoneNoC;

    private String photoPathA;

    private String photoPathB;

    private String photoPathC;

    /**
     * Status fields are free-form strings; nothing here restricts their values.
     */
    private String photoStatus;

    private String photoRemark;

    private String idcardFrontStatus;

    private String idcardBackStatus;

    private String companyStatus;
}
