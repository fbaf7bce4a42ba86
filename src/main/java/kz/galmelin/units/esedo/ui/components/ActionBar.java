/*
 * Builds a labelled password entry with an overlaid button that shows the text while held. A
 * PasswordField and a plain TextField share one text through a bidirectional binding and sit
 * stacked. showPassword and hidePassword swap which of the two is visible and managed, then move
 * focus and the caret to the end of the one now shown. getValue and isEmpty read the
 * PasswordField, whose text always equals the plain field's.
 */
package kz.galmelin.units.esedo.ui.components;

import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;

public class ActionBar {
    private static final String CANCEL_BUTTON_TEXT = "Отмена";
    private static final String SUBMIT_BUTTON_TEXT = "Подписать";

    public final BorderPane bar;
    public final Button cancel = new Button(CANCEL_BUTTON_TEXT);
    public final Button submit;

    public ActionBar() {
        cancel.getStyleClass().add("cancel-button");
        // Marked as the cancel and default buttons, so Escape fires cancel and Enter fires submit
        // anywhere in the scene that holds them.
        cancel.setCancelButton(true);

        submit = new Button(SUBMIT_BUTTON_TEXT);
        submit.getStyleClass().add("submit-button");
        submit.setDefaultButton(true);

        bar = new BorderPane();
        bar.setLeft(cancel);
        bar.setRight(submit);
    }
}
