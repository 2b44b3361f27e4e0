/*
 * Carries the screen object for the URL-load kind of PickedImageTask, which casts the activity
 * field back to FaceInsightActivity at each step.
 */
package unnamed;

// Owner handed to PickedImageTask for an image load from a URL; the task reads the activity back
public class ImageLoadHolder {

    /**
     * The FaceInsightActivity that shows and analyses the loaded image.
     */
    public Object activity;

    public ImageLoadHolder(Object activity) {
        this.activity = activity;
    }
}
