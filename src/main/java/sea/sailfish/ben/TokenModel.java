/*
 * Carries the claims of an authorization token: a role array, an issuer string and a numeric id
 * that reads 0 until set.
 */
package sea.sailfish.ben;

import java.util.Arrays;

import lombok.Data;

/**
 * 权限认证类
 */
@Data
public class TokenModel {
    private String[] roles; //角色集合
    private String iss; //Token发行者
    private long acc_id; //员工编号

    public void setRoles(String[] roles) {
        // Stores the caller's array itself, so later edits to that array show through getRoles.
        this.roles = roles;
    }

    public void setIss(String iss) {
        this.iss = iss;
    }

    public void setAcc_id(long acc_id) {
        this.acc_id = acc_id;
    }

    public String[] getRoles() {
        return roles;
    }

    public String getIss() {
        return iss;
    }

    public long getAcc_id() {
        return acc_id;
    }

    @Override
    public String toString() {
        // Arrays.deepToString prints the role names rather than the array's identity, or null when
        // roles is unset.
        return "TokenModel(roles=" + Arrays.deepToString(getRoles()) + ", iss=" + getIss() + ", acc_id=" + getAcc_id() + ")";
    }
}
