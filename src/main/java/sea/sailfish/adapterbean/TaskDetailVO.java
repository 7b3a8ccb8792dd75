/*
 * Groups the values for one task detail entry: three hide flags, a year and a date, a type and a
 * numeric id, project and customer names, an image path and count, and at, content and audio
 * fields. Every field is a plain mutable slot written by its own setter and read by its getter,
 * and nothing is validated. Numbers default to 0 and strings to null. equals and hashCode walk the
 * same sixteen fields in the same order, which keeps equal objects hashing alike, and toString
 * prints all sixteen.
 */
package sea.sailfish.adapterbean;

/**
 * 任务详情实现bean
 */
public class TaskDetailVO {
    /**
     * equals also asks the other object's canEqual, so a subclass that overrides this to require
     * its own type is never equal to a plain TaskDetailVO from either side, which keeps equals
     * symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof TaskDetailVO;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TaskDetailVO)) {
            return false;
        }
        final TaskDetailVO other = (TaskDetailVO) o;
        if (!other.canEqual(this)) {
            return false;
        }
        // The three flags are checked before any string, so objects that differ in a flag fail
        // without touching the string fields.
        if (this.isHideHeader() != other.isHideHeader()) {
            return false;
        }
        if (this.isHideUpline() != other.isHideUpline()) {
            return false;
        }
        if (this.isHideDownline() != other.isHideDownline()) {
            return false;
        }
        // taskYear, taskId, ImageCount and audioDuration are primitives compared by value with !=.
        // taskId is a long, so ids that differ only above the low 32 bits still count as different
        // here, even though they can share a hash.
        if (this.getTaskYear() != other.getTaskYear()) {
            return false;
        }
        final Object this$taskDate = this.getTaskDate();
        final Object other$taskDate = other.getTaskDate();
        // Two null strings count as equal. A null on just one side makes the objects unequal, and
        // equals is never invoked on a null receiver.
        if (this$taskDate == null) {
            if (other$taskDate != null) {
                return false;
            }
        }
        else if (!this$taskDate.equals(other$taskDate)) {
            return false;
        }
        final Object this$taskType = this.getTaskType();
        final Object other$taskType = other.getTaskType();
        if (this$taskType == null) {
            if (other$taskType != null) {
                return false;
            }
        }
        else if (!this$taskType.equals(other$taskType)) {
            return false;
        }
        if (this.getTaskId() != other.getTaskId()) {
            return false;
        }
        final Object this$projectName = this.getProjectName();
        final Object other$projectName = other.getProjectName();
        if (this$projectName == null) {
            if (other$projectName != null) {
                return false;
            }
        }
        else if (!this$projectName.equals(other$projectName)) {
            return false;
        }
        final Object this$customerName = this.getCustomerName();
        final Object other$customerName = other.getCustomerName();
        if (this$customerName == null) {
            if (other$customerName != null) {
                return false;
            }
        }
        else if (!this$customerName.equals(other$customerName)) {
            return false;
        }
        final Object this$ImagePath = this.getImagePath();
        final Object other$ImagePath = other.getImagePath();
        if (this$ImagePath == null) {
            if (other$ImagePath != null) {
                return false;
            }
        }
        else if (!this$ImagePath.equals(other$ImagePath)) {
            return false;
        }
        if (this.getImageCount() != other.getImageCount()) {
            return false;
        }
        final Object this$at = this.getAt();
        final Object other$at = other.getAt();
        if (this$at == null) {
            if (other$at != null) {
                return false;
            }
        }
        else if (!this$at.equals(other$at)) {
            return false;
        }
        final Object this$content = this.getContent();
        final Object other$content = other.getContent();
        if (this$content == null) {
            if (other$content != null) {
                return false;
            }
        }
        else if (!this$content.equals(other$content)) {
            return false;
        }
        // The three audio fields are compared separately, so two entries with the same audioPath
        // but a different audioDuration are unequal.
        final Object this$audioImage = this.getAudioImage();
        final Object other$audioImage = other.getAudioImage();
        if (this$audioImage == null) {
            if (other$audioImage != null) {
                return false;
            }
        }
        else if (!this$audioImage.equals(other$audioImage)) {
            return false;
        }
        if (this.getAudioDuration() != other.getAudioDuration()) {
            return false;
        }
        final Object this$audioPath = this.getAudioPath();
        final Object other$audioPath = other.getAudioPath();
        if (this$audioPath == null) {
            if (other$audioPath != null) {
                return false;
            }
        }
        else if (!this$audioPath.equals(other$audioPath)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Each flag adds 79 when true and 97 when false. With all three false, the value after
        // these lines is ((1*59+97)*59+97)*59+97 = 548856.
        result = result * 59 + (this.isHideHeader() ? 79 : 97);
        result = result * 59 + (this.isHideUpline() ? 79 : 97);
        result = result * 59 + (this.isHideDownline() ? 79 : 97);
        // int fields are added as they are, so a taskYear of 0 adds nothing beyond the
        // multiplication. ImageCount and audioDuration are mixed in the same way, and any overflow
        // of the running product wraps, as int arithmetic does in Java.
        result = result * 59 + this.getTaskYear();
        final Object $taskDate = this.getTaskDate();
        result = result * 59 + (($taskDate == null) ? 43 : $taskDate.hashCode());
        final Object $taskType = this.getTaskType();
        result = result * 59 + (($taskType == null) ? 43 : $taskType.hashCode());
        // The long is folded to an int by XOR of its high and low 32-bit halves: 5 stays 5, 1L<<32
        // (4294967296) becomes 1, and -1 becomes 0.
        final long $taskId = this.getTaskId();
        result = result * 59 + (int) ($taskId >>> 32 ^ $taskId);
        final Object $projectName = this.getProjectName();
        result = result * 59 + (($projectName == null) ? 43 : $projectName.hashCode());
        final Object $customerName = this.getCustomerName();
        result = result * 59 + (($customerName == null) ? 43 : $customerName.hashCode());
        final Object $ImagePath = this.getImagePath();
        result = result * 59 + (($ImagePath == null) ? 43 : $ImagePath.hashCode());
        result = result * 59 + this.getImageCount();
        final Object $at = this.getAt();
        result = result * 59 + (($at == null) ? 43 : $at.hashCode());
        final Object $content = this.getContent();
        result = result * 59 + (($content == null) ? 43 : $content.hashCode());
        final Object $audioImage = this.getAudioImage();
        result = result * 59 + (($audioImage == null) ? 43 : $audioImage.hashCode());
        result = result * 59 + this.getAudioDuration();
        final Object $audioPath = this.getAudioPath();
        result = result * 59 + (($audioPath == null) ? 43 : $audioPath.hashCode());
        return result;
    }

    public void setAt(final String at) {
        this.at = at;
    }

    public void setAudioDuration(final int audioDuration) {
        this.audioDuration = audioDuration;
    }

    public void setAudioImage(final String audioImage) {
        this.audioImage = audioImage;
    }

    public void setAudioPath(final String audioPath) {
        this.audioPath = audioPath;
    }

    public void setContent(final String content) {
        this.content = content;
    }

    public void setCustomerName(final String customerName) {
        this.customerName = customerName;
    }

    /**
     * Like the other two flag setters, this one drops the is prefix, so JavaBeans tools see the
     * properties hideHeader, hideUpline and hideDownline, while toString labels them isHideHeader,
     * isHideUpline and isHideDownline.
     */
    public void setHideDownline(final boolean isHideDownline) {
        this.isHideDownline = isHideDownline;
    }

    public void setHideHeader(final boolean isHideHeader) {
        this.isHideHeader = isHideHeader;
    }

    public void setHideUpline(final boolean isHideUpline) {
        this.isHideUpline = isHideUpline;
    }

    /**
     * The parameter and field keep the capital I, but the setter and getter names make the
     * JavaBeans property imageCount, and the same holds for ImagePath.
     */
    public void setImageCount(final int ImageCount) {
        this.ImageCount = ImageCount;
    }

    public void setImagePath(final String ImagePath) {
        this.ImagePath = ImagePath;
    }

    public void setProjectName(final String projectName) {
        this.projectName = projectName;
    }

    public void setTaskDate(final String taskDate) {
        this.taskDate = taskDate;
    }

    /**
     * Any long is accepted, including negatives and 0, which is also the value a fresh object
     * holds.
     */
    public void setTaskId(final long taskId) {
        this.taskId = taskId;
    }

    public void setTaskType(final String taskType) {
        this.taskType = taskType;
    }

    public void setTaskYear(final int taskYear) {
        this.taskYear = taskYear;
    }

    @Override
    public String toString() {
        // Labels follow the field names, including the capitalised ImagePath and ImageCount. Null
        // strings print as null, and the long taskId prints in decimal.
        return "TaskDetailVO(isHideHeader=" + this.isHideHeader() + ", isHideUpline=" + this.isHideUpline() + ", isHideDownline=" + this.isHideDownline() + ", taskYear=" + this.getTaskYear() + ", taskDate=" + this.getTaskDate() + ", taskType=" + this.getTaskType() + ", taskId=" + this.getTaskId() + ", projectName=" + this.getProjectName() + ", customerName=" + this.getCustomerName() + ", ImagePath=" + this.getImagePath() + ", ImageCount=" + this.getImageCount() + ", at=" + this.getAt() + ", content=" + this.getContent() + ", audioImage=" + this.getAudioImage() + ", audioDuration=" + this.getAudioDuration() + ", audioPath=" + this.getAudioPath() + ")";
    }

    public boolean isHideHeader() {
        return this.isHideHeader;
    }

    public boolean isHideUpline() {
        return this.isHideUpline;
    }

    public boolean isHideDownline() {
        return this.isHideDownline;
    }

    public int getTaskYear() {
        return this.taskYear;
    }

    public String getTaskDate() {
        return this.taskDate;
    }

    public String getTaskType() {
        return this.taskType;
    }

    public long getTaskId() {
        return this.taskId;
    }

    public String getProjectName() {
        return this.projectName;
    }

    public String getCustomerName() {
        return this.customerName;
    }

    public String getImagePath() {
        return this.ImagePath;
    }

    public int getImageCount() {
        return this.ImageCount;
    }

    public String getAt() {
        return this.at;
    }

    public String getContent() {
        return this.content;
    }

    public String getAudioImage() {
        return this.audioImage;
    }

    public int getAudioDuration() {
        return this.audioDuration;
    }

    public String getAudioPath() {
        return this.audioPath;
    }

    /**
     * No field is final, so every value can be replaced at any time through its setter. That
     * includes while the object sits in a hash-based collection, where a changed hash would hide
     * it from lookup.
     */
    private boolean isHideHeader;
    private boolean isHideUpline;
    private boolean isHideDownline;
    private int taskYear;
    private String taskDate;
    private String taskType;
    private long taskId;
    private String projectName;
    private String customerName;
    private String ImagePath;
    private int ImageCount;
    private String at;
    private String content;
    private String audioImage;
    private int audioDuration;
    private String audioPath;
}
