package ralrenex.oscar.utils;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A texture region over one frame of a sprite sheet of rows by cols equal frames.
 */
public class FilmStrip extends TextureRegion {
    /** The number of columns in the sheet */
    private int cols;
    /** The size of one frame in texels */
    private int frameWidth, frameHeight;

    /**
     * Creates a film strip showing the first frame of the sheet.
     *
     * @param texture The sprite sheet
     * @param rows    The number of rows in the sheet
     * @param cols    The number of columns in the sheet
     * @param size    The number of frames in the sheet
     */
    public FilmStrip(Texture texture, int rows, int cols, int size) {
        super(texture);
        this.cols = cols;
        frameWidth = texture.getWidth() / cols;
        frameHeight = texture.getHeight() / rows;
        setFrame(0);
    }

    /**
     * Shows the given frame, counted row by row from the top left.
     *
     * @param frame The frame to show
     */
    public void setFrame(int frame) {
        setRegion((frame % cols) * frameWidth, (frame / cols) * frameHeight, frameWidth, frameHeight);
    }
}
