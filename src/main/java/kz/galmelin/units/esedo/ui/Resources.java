/*
 * Loads the dialog images once into static fields and hands out sized ImageView wrappers for them.
 * Each image is read from the classpath through FilepathInput's class. A missing resource or any
 * read failure gives null instead of throwing, so loading this class does not fail on a bad image.
 */
package kz.galmelin.units.esedo.ui;

import java.io.InputStream;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import kz.galmelin.units.esedo.ui.components.FilepathInput;

public class Resources {

    public static final Image LOGO_GALMELIN = LoadImage("/galmelin.png");
    public static final Image LOGO_NCALAYER = LoadImage("/logo.png");
    public static final Image ICON_FILE_SELECTOR = LoadImage("/open.png");
    public static final Image ICON_SHOW_PASSWORD = LoadImage("/show.png");

    public static ImageView GetGalmeLinLogo() {
        ImageView view = new ImageView(Resources.LOGO_GALMELIN);
        // Only the height is fixed at 30; with the ratio kept, the width follows the image.
        view.setFitHeight(30);
        view.setSmooth(true);
        view.setPreserveRatio(true);
        return view;
    }

    public static ImageView GetFileSelectorIcon() {
        ImageView view = new ImageView(Resources.ICON_FILE_SELECTOR);
        // Fits the image into a 16x16 box; a non-square image is scaled until its longer side is
        // 16.
        view.setFitWidth(16);
        view.setFitHeight(16);
        view.setPreserveRatio(true);
        return view;
    }

    public static ImageView GetShowPasswordIcon() {
        ImageView view = new ImageView(Resources.ICON_SHOW_PASSWORD);
        view.setFitWidth(16);
        view.setFitHeight(16);
        view.setPreserveRatio(true);
        return view;
    }

    private static Image LoadImage(String path) {
        try {
            // The leading slash makes the path absolute from the classpath root, so the package of
            // FilepathInput does not change the lookup.
            try (InputStream is = FilepathInput.class.getResourceAsStream(path)) {
                if (is == null) return null;
                return new Image(is);
            }
        } catch(Exception ignored) {
            return null;
        }
    }
}
