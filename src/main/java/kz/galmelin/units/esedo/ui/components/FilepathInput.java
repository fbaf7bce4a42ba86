/*
 * Provides a read-only certificate path field with an icon button overlaid at its right edge that
 * opens a file chooser. Clicking the button runs select, which starts the chooser in the folder of
 * the current path when that folder exists. A chosen file's path is then written into both the
 * field and its tooltip. Callers read the path through getValue and can bind to isEmpty to react
 * while none is chosen.
 */
package kz.galmelin.units.esedo.ui.components;

import java.io.File;
import java.nio.file.Files;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import kz.galmelin.units.esedo.ui.Resources;

public class FilepathInput {
    private static final String LABEL_TEXT = "Сертификат";
    private static final String FIELD_TEXT = "Выберите сертификат";

    public final VBox box;
    public final Label label = new Label(LABEL_TEXT);
    public final TextField field = new TextField();
    public final StackPane stack;
    public final Button button;

    public FilepathInput() {
        field.setPromptText(FIELD_TEXT);
        // Not editable, so text only arrives through the chooser.
        field.setEditable(false);

        button = new Button();
        button.setPadding(Insets.EMPTY);
        button.setGraphic(Resources.GetFileSelectorIcon());
        button.setFocusTraversable(false);
        button.getStyleClass().add("icon-button");
        button.getStyleClass().add("file-selector-button");

        stack = new StackPane(field, button);
        StackPane.setAlignment(button, Pos.CENTER_RIGHT);

        // Binding every size bound to the field's height keeps the button a square as tall as the
        // field, e.g. a 30-pixel field gives a 30x30 button.
        ReadOnlyDoubleProperty height = field.heightProperty();
        button.prefHeightProperty().bind(height);
        button.prefWidthProperty().bind(height);
        button.minHeightProperty().bind(height);
        button.maxHeightProperty().bind(height);
        button.minWidthProperty().bind(height);
        button.maxWidthProperty().bind(height);

        button.setOnAction((ActionEvent event) -> {
            String path = this.select(field.getText());
            // A cancelled chooser returns null, and the previous path and tooltip are kept.
            if (path == null) {
                return;
            }

            field.setText(path);
            field.setTooltip(new Tooltip(path));
        });

        box = new VBox(6, label, stack);
    }

    public String getValue() {
        return field.getText();
    }

    /**
     * Live binding on the field text that stays true while no path has been chosen.
     */
    public BooleanBinding isEmpty() {
        return field.textProperty().isEmpty();
    }

    private String select(String initialPath) {
        FileChooser fc = new FileChooser();
        fc.setTitle(FIELD_TEXT);
        fc.getExtensionFilters().add(new FileChooser.ExtensionFilter("PKCS#12", "*.p12"));

        // A null or blank path leaves the chooser at its platform default folder.
        if (initialPath != null && !initialPath.trim().isEmpty()) {
            File initial = new File(initialPath);
            // A file path is reduced to its parent folder; getParentFile returns null for a bare
            // name, hence the null check below.
            if (!initial.isDirectory()) {
                initial = initial.getParentFile();
            }
            if (initial != null && Files.exists(initial.toPath())) {
                fc.setInitialDirectory(initial);
            }
        }

        // Tiny transparent always-on-top owner so the chooser opens above other windows
        Stage stage = new Stage();

        stage.setWidth(10);
        stage.setHeight(10);
        stage.setAlwaysOnTop(true);
        stage.initStyle(StageStyle.TRANSPARENT);
        stage.centerOnScreen();

        stage.show();

        // Blocks until the user picks a file or cancels, and the helper stage is closed right
        // after.
        File f = fc.showOpenDialog(stage);

        stage.close();

        if (f == null) {
            return null;
        } else {
            return f.getPath();
        }
    }
}
