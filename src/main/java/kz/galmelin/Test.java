/*
 * Manual launcher that starts the JavaFX toolkit by creating a JFXPanel, then shows a
 * SigningDialog modally on the FX thread.
 */
package kz.galmelin;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;

import kz.galmelin.units.esedo.ui.SigningDialog;

public class Test {
    public static void main(String[] args) {
        new JFXPanel();
        Platform.runLater(() -> {
            SigningDialog dialog = new SigningDialog();
            dialog.showAndWait();
        });
    }
}
