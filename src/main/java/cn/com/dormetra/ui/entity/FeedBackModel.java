/*
 * Holds one feedback text and its selected flag, with equality decided by the text alone.
 */
package cn.com.dormetra.ui.entity;

public class FeedBackModel {

    private String content;
    private boolean selected;


    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * selected is ignored, so two models with the same content are equal whatever their state; a
     * null content here throws NullPointerException, and other argument types fall back to
     * identity.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof FeedBackModel){
            FeedBackModel other = (FeedBackModel)obj;
            return this.content.equals(other.getContent());
        }
        return super.equals(obj);
    }
}
