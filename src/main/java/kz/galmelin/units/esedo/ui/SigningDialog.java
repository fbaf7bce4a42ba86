/*
 * Shows a JavaFX window where the user picks a PKCS12 key store file and types its password, then
 * opens the store with a Kalkan provider and keeps the signing entity. ShowDialog builds the
 * stage, blocks in showAndWait until the window closes, and returns the dialog so the caller can
 * read getSigningEntity, isCancelled and message. A wrong password keeps the window open with an
 * inline error. Any other failure closes it with message set. Construction and showing must happen
 * on the JavaFX application thread.
 */
package kz.galmelin.units.esedo.ui;

import java.net.URL;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import kz.gov.pki.kalkan.Storage;
import kz.gov.pki.kalkan.jce.provider.KalkanProvider;
import kz.gov.pki.provider.exception.ProviderUtilException;
import kz.gov.pki.provider.exception.ProviderUtilExceptionCode;
import kz.gov.pki.provider.utils.KeyStoreUtil;
import kz.gov.pki.provider.utils.model.SigningEntity;
import kz.galmelin.units.esedo.ui.components.ActionBar;
import kz.galmelin.units.esedo.ui.components.FilepathInput;
import kz.galmelin.units.esedo.ui.components.PasswordInput;

/**
 * Диалоговое окно для выбора файла хранилища ключей и ввода пароля к нему
 * 
 * Использование:
 * 
 * SigningDialog dialog = new SigningDialog();
 * dialog.showAndWait();
 * 
 * если dialog.getSigningEntity() == null, то подписание не удалось
 * (подробности в dialog.message) или окно было закрыто
 * 
 * dialog.getSigningEntity() - сущность подписывающего
 * dialog.isCancelled() - окно диалога было закрыто кнопкой отмены
 * dialog.message - сообщение в ошибке
 */
public final class SigningDialog {

    private static final String DIALOG_NAME = "NCALayer [galmelin]";
    private static final String WRONG_PASSWORD = "Неверный пароль";

	private final Stage stage;

    /**
     * Hidden and unmanaged until a wrong password is entered, so it takes no layout space.
     */
    private Label error;
	private FilepathInput filepath;
	private PasswordInput password;

	/**
	 * Set only when the key store opens; it stays null after cancel, a plain close or a failure.
	 */
	private SigningEntity signing;
	private boolean cancelled = false;
    
    /**
     * Set only when opening the key store throws; it stays null after cancel or a plain close.
     */
    public String message;

    public SigningDialog() {
        this.stage = createStage();
        build();
    }
    
    public SigningEntity getSigningEntity() {
        return this.signing;
    }

    public boolean isCancelled() {
    	return this.cancelled;
    }

    public void showAndWait() {
        stage.showAndWait();
    }

    private Stage createStage() {
        Stage stage = new Stage();

        stage.setAlwaysOnTop(true);
        stage.setTitle(DIALOG_NAME);
        stage.getIcons().add(Resources.LOGO_NCALAYER);
        stage.setResizable(false);

        // Cancel fires the same close request as the window's close button, so both paths run this
        // handler before the stage closes.
        stage.setOnCloseRequest(event -> {
            filepath = null;
            password = null;
        });

        return stage;
    }

    private void build() {
    	filepath = new FilepathInput();
    	password = new PasswordInput();

    	error = new Label(WRONG_PASSWORD);
    	error.getStyleClass().add("error-message");
    	error.setManaged(false);
    	error.setVisible(false);

    	ActionBar actions = new ActionBar();
    	// Submit stays disabled while either field is empty, so submit() only runs with both
    	// values filled.
    	actions.submit.disableProperty().bind(filepath.isEmpty().or(password.isEmpty()));
    	actions.submit.setOnAction(event -> submit());
    	actions.cancel.setOnAction(event -> {
    		// The flag is set before the close request, so it is already true when showAndWait
    		// returns.
    		cancelled = true;
    		stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST));
    	});

    	VBox root = new VBox(25,
    		Resources.GetGalmeLinLogo(),
    		new VBox(12, filepath.box, password.box),
    		actions.bar,
    		error);

    	root.setPadding(new Insets(30, 20, 30, 20));
    	root.setAlignment(Pos.CENTER);
	    root.setMinWidth(340);

	    Scene scene = new Scene(root);

	    // The stylesheet is optional: without styles.css the scene falls back to default styling,
	    // including for the error-message class.
	    URL cssUrl = this.getClass().getResource("/styles.css");
	    if (cssUrl != null) {
	        scene.getStylesheets().add(cssUrl.toExternalForm());
	    }

	    stage.setScene(scene);
    }
    
    private void submit() {
    	// Clears any earlier wrong-password error before each new attempt.
    	hideError();

    	try {
	    	signing = getSigningEntity(filepath.getValue(), password.getValue());
	    	// A null entity means a wrong password, so the window stays open for another try.
	    	if(signing != null) stage.close();
    	} catch (Exception ex) {
    		// Any other failure closes the dialog; the caller then sees a null entity and this
    		// message.
    		message = ex.getMessage();
    		stage.close();
    	}
    }

    private SigningEntity getSigningEntity(String filepath, String password) throws Exception {
		Provider provider = new KalkanProvider();
		// A new provider is created on each attempt; Security.addProvider skips it if one with
		// that name is already installed, but this instance is still passed explicitly below.
		Security.addProvider(provider);

		try {
		    KeyStore ks = KeyStoreUtil.getKeyStore(Storage.PKCS12, filepath, password.toCharArray(), provider);
		    // Uses the first alias the store enumerates. An empty store makes nextElement throw,
		    // which closes the dialog with that exception's message.
		    return KeyStoreUtil.getSigningEntity(ks, ks.aliases().nextElement(), password.toCharArray());
		} catch(ProviderUtilException ex) {		
			// Only the wrong-password code is handled here; every other provider error goes up to
			// submit.
			if(ex.getCode().equals(ProviderUtilExceptionCode.WRONG_KEYSTORE_PASSWORD)) {
				showError();
				return null;
			}

			throw ex;
		}
	}

	private void showError() {
		error.setVisible(true);
    	error.setManaged(true);
	}

	private void hideError() {
		error.setVisible(false);
    	error.setManaged(false);
	}

	/**
	 * The controller reaches this through a FutureTask posted with Platform.runLater; once
	 * showAndWait returns, the dialog's state no longer changes.
	 */
	public static SigningDialog ShowDialog() {
        SigningDialog dialog = new SigningDialog();
        dialog.showAndWait();
        return dialog;
    }
}
