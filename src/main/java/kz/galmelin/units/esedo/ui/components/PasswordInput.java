/*
 * Builds a labelled password entry with an overlaid button that shows the text while held. A
 * PasswordField and a plain TextField share one text through a bidirectional binding and sit
 * stacked. showPassword and hidePassword swap which of the two is visible and managed, then move
 * focus and the caret to the end of the one now shown. getValue and isEmpty read the
 * PasswordField, whose text always equals the plain field's.
 */
package kz.galmelin.units.esedo.ui.components;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import kz.galmelin.units.esedo.ui.Resources;

public class PasswordInput {
    private static final String LABEL_TEXT = "Пароль";
    private static final String FIELD_TEXT = "Введите пароль";

    public final VBox box;
    public final Label label = new Label(LABEL_TEXT);
    public final TextField field;
    public final StackPane stack;
    public final Button button;
    public final PasswordField password = new PasswordField();

    public PasswordInput() {
        password.setPromptText(FIELD_TEXT);
        password.setVisible(true);
        password.setManaged(true);

        field = new TextField();
        field.setPromptText(FIELD_TEXT);
        // Typing in either control shows in the other, so swapping between them loses no input.
        field.textProperty().bindBidirectional(password.textProperty());
        field.setVisible(false);
        // Unmanaged, the hidden field is left out of layout, so the stack sizes itself from the
        // visible control only.
        field.setManaged(false);

        button = new Button();
        button.setPadding(Insets.EMPTY);
        button.setGraphic(Resources.GetShowPasswordIcon());
        button.setFocusTraversable(false);

        button.getStyleClass().add("icon-button");
        button.getStyleClass().add("show-password-button");

        stack = new StackPane(password, field, button);
        StackPane.setAlignment(button, Pos.CENTER_RIGHT);

        // The password is shown in plain text only while the button is held down
        button.addEventHandler(MouseEvent.MOUSE_PRESSED, e -> showPassword());
        button.addEventHandler(MouseEvent.MOUSE_RELEASED, e -> hidePassword());

        // Every size bound tracks the password field's height, keeping the button a square that
        // matches the field.
        ReadOnlyDoubleProperty height = password.heightProperty();
        button.prefHeightProperty().bind(height);
        button.prefWidthProperty().bind(height);
        button.minHeightProperty().bind(height);
        button.maxHeightProperty().bind(height);
        button.minWidthProperty().bind(height);
        button.maxWidthProperty().bind(height);
        System.out.println(button);

        // Leaving the button while it is still pressed hides the text at once instead of waiting
        // for the release.
        button.addEventHandler(MouseEvent.MOUSE_EXITED, e -> {
            if (button.isPressed()) {
                hidePassword();
            }
        });

        box = new VBox(6, label, stack);
    }

    public String getValue() {
        return password.getText();
    }

    public BooleanBinding isEmpty() {
        return password.textProperty().isEmpty();
    }

    private void showPassword() {
        field.setVisible(true);
        field.setManaged(true);
        password.setVisible(false);
        password.setManaged(false);
        // Focus and caret move to the end of the now-visible control, so typing carries on where
        // the text ends.
        field.requestFocus();
        field.positionCaret(field.getText().length());
    }

    /**
     * Runs on release and on leaving the button while pressed; running it twice only sets the same
     * visibility and focus again.
     */
    private void hidePassword() {
        field.setVisible(false);
        field.setManaged(false);
        password.setVisible(true);
        password.setManaged(true);
        password.requestFocus();
        password.positionCaret(password.getText().length());
    }
}
