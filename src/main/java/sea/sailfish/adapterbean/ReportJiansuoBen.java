/*
 * Carries two string fields, phont and name, as a mutable bean compared by value, and both start
 * null under the implicit constructor. equals compares phont first and then name, and treats two
 * nulls as a match. hashCode mixes the same fields in the same order, so an object used as a hash
 * key or set member must not be changed after insertion.
 */
package sea.sailfish.adapterbean;

public class ReportJiansuoBen {
    protected boolean canEqual(final Object other) {
        return other instanceof ReportJiansuoBen;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ReportJiansuoBen)) {
            return false;
        }
        final ReportJiansuoBen other = (ReportJiansuoBen) o;
        // Checking the reverse direction keeps equals symmetric when a subclass narrows canEqual.
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$phont = this.getPhont();
        final Object other$phont = other.getPhont();
        if (this$phont == null) {
            if (other$phont != null) {
                return false;
            }
        }
        else if (!this$phont.equals(other$phont)) {
            return false;
        }
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        if (this$name == null) {
            if (other$name != null) {
                return false;
            }
        }
        else if (!this$name.equals(other$name)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        final Object $phont = this.getPhont();
        // A null phont contributes 43, so a bean with both fields null hashes to (1*59+43)*59+43 =
        // 6061.
        result = result * 59 + (($phont == null) ? 43 : $phont.hashCode());
        final Object $name = this.getName();
        result = result * 59 + (($name == null) ? 43 : $name.hashCode());
        return result;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setPhont(final String phont) {
        this.phont = phont;
    }

    @Override
    public String toString() {
        return "ReportJiansuoBen(phont=" + this.getPhont() + ", name=" + this.getName() + ")";
    }

    public String getPhont() {
        return this.phont;
    }

    public String getName() {
        return this.name;
    }

    private String phont;
    private String name;
}
