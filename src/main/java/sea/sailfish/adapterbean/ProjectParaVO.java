/*
 * Holds one name/value pair of strings as a mutable bean that is compared by value. The object
 * comes from the implicit no-argument constructor, so both fields start null until the setters
 * run. equals, hashCode and toString all read the fields through the getters. equals and hashCode
 * cover the same two fields, so equal objects always hash alike.
 */
package sea.sailfish.adapterbean;

public class ProjectParaVO {
    /**
     * equals calls the other object's canEqual, so a subclass that overrides this to demand its
     * own type is never reported equal to a plain ProjectParaVO from either side.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof ProjectParaVO;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ProjectParaVO)) {
            return false;
        }
        final ProjectParaVO other = (ProjectParaVO) o;
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$attrName = this.getAttrName();
        final Object other$attrName = other.getAttrName();
        if (this$attrName == null) {
            if (other$attrName != null) {
                return false;
            }
        }
        else if (!this$attrName.equals(other$attrName)) {
            return false;
        }
        final Object this$attrValue = this.getAttrValue();
        final Object other$attrValue = other.getAttrValue();
        if (this$attrValue == null) {
            if (other$attrValue != null) {
                return false;
            }
        }
        else if (!this$attrValue.equals(other$attrValue)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Starts at 1 and folds in each field with multiplier 59, using 43 for null: with both
        // fields null the result is (1*59+43)*59+43 = 6061.
        int result = 1;
        final Object $attrName = this.getAttrName();
        result = result * 59 + (($attrName == null) ? 43 : $attrName.hashCode());
        final Object $attrValue = this.getAttrValue();
        result = result * 59 + (($attrValue == null) ? 43 : $attrValue.hashCode());
        return result;
    }

    public void setAttrName(final String attrName) {
        this.attrName = attrName;
    }

    public void setAttrValue(final String attrValue) {
        this.attrValue = attrValue;
    }

    @Override
    public String toString() {
        return "ProjectParaVO(attrName=" + this.getAttrName() + ", attrValue=" + this.getAttrValue() + ")";
    }

    public String getAttrName() {
        return this.attrName;
    }

    public String getAttrValue() {
        return this.attrValue;
    }

    private String attrName;
    private String attrValue;
}
