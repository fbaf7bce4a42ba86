package kz.galmelin.units.esedo.controller;

import java.security.Provider;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;

import kz.gov.pki.kalkan.asn1.cms.AttributeTable;
import kz.gov.pki.kalkan.jce.provider.cms.CMSProcessableByteArray;
import kz.gov.pki.kalkan.jce.provider.cms.CMSSignedData;
import kz.gov.pki.kalkan.jce.provider.cms.CMSSignedDataGenerator;
import kz.gov.pki.kalkan.jce.provider.cms.CMSSignedGenerator;
import kz.gov.pki.osgi.layer.annotations.NCALayerClass;
import kz.gov.pki.osgi.layer.annotations.NCALayerMethod;
import kz.gov.pki.provider.utils.model.SigningEntity;
import kz.galmelin.common.BundleKalkan;
import kz.galmelin.common.BundleLogger;
import kz.galmelin.shared.OCSPService;
import kz.galmelin.shared.SignedAttributesBuilder;
import kz.galmelin.units.esedo.models.EsedoSignReq;
import kz.galmelin.units.esedo.models.EsedoSignRes;
import kz.galmelin.units.esedo.ui.SigningDialog;

/**
 * Логика NCALayer, используемая для подписания документов с ЭЦП в ИС ЭДО
 * 
 * При инициализации загружает корневой сертификат
 */
@NCALayerClass
public class EsedoController {

    /**
     * Загружает корневой сертификат при запуске приложения,
     * ошибка загрузки только записывается в лог
     */
    public EsedoController() {
        // A download failure is only logged, so the controller is still created and sign stays
        // callable.
        try {
            OCSPService.Download();
        } catch (Exception ex) {
            BundleLogger.LOGGER.error("Could not download root certificate", ex);
        }
    }

    /**
     * Открывает диалоговое окно с выбором файла хранилища ключей и вводом пароля к нему.
     * После отправки формы извлекает SigningEntity и создает CMS подпись
     * 
     * @param args JSON с полями name (имя файла), data (битовый набор сконвертированный в Base64)
     * @return JSON со статусом (success, failure, cancelled), message - ошибка (в случае failure),
     *         content - октетная строка сконвертированная в Base64
     */
    @NCALayerMethod(name="sign")
    public String sign(String args) {
        try {
            EsedoSignReq req = EsedoSignReq.from(args);

            // The dialog must be built and shown on the JavaFX application thread. runLater queues it
            // there, and task.get() blocks the calling thread until the dialog returns.
            FutureTask<SigningDialog> task = new FutureTask<>(SigningDialog::ShowDialog);
            Platform.runLater(task);

            SigningDialog dialog = task.get();
            // Cancel is checked first because a cancelled dialog also has no signing entity and
            // would otherwise be reported as a failure.
            if (dialog.isCancelled()) return EsedoSignRes.Cancelled().json();

            SigningEntity entity = dialog.getSigningEntity();
            // Closing the window without cancel leaves message null, so the failure JSON then has
            // no message field.
            if (entity == null) return EsedoSignRes.Failure(dialog.message).json();

            // создание CMS подписи
            String content = createCMSSignature(entity, req.name, req.data);

            return EsedoSignRes.Success(content).json();
        } catch(Exception ex) {
            // getMessage() may be null, in which case the response carries only the status.
            return EsedoSignRes.Failure(ex.getMessage()).json();
        }
    }

    /**
     * Создает CMS подпись используя Kalkan Crypto библиотеку
     * 
     * @param entity сущность подписывающего
     * @param name имя файла
     * @param data содержимое файла
     * @return SignedData в формате Base64
     * @throws Exception в случае неудачной попытки создания подписи
     */
	private static String createCMSSignature(SigningEntity entity, String name, byte[] data) throws Exception {
        Provider provider = BundleKalkan.KALKAN.getProvider();
        // The first chain element is taken as the signer's own certificate.
        X509Certificate signer = (X509Certificate)entity.getCertificateChain().get(0);

		// The whole chain is stored in the SignedData, so a verifier can build the path from the
		// signature alone.
		CertStore chainStore = CertStore.getInstance("Collection",
            new CollectionCertStoreParameters(entity.getCertificateChain()), provider);    
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();

        // These attributes are signed together with the content, so changing any of them
        // invalidates the signature.
        AttributeTable attributes = new SignedAttributesBuilder(data)
        	.addFileNames(name)
        	.verifyByOCSP(signer)
        	.addHash(data)
        	.addDesc()
        	.build();

		generator.addCertificatesAndCRLs(chainStore);	
		// The final null means the signer gets no unsigned attributes.
		generator.addSigner(entity.getKey(), signer, CMSSignedGenerator.DIGEST_GOST3411_2015_512, 
            attributes, null);

		// false leaves the content out of the SignedData. The result is a detached signature, and
		// verifying it needs the original file.
		CMSSignedData signedData = generator.generate(
			new CMSProcessableByteArray(data), 
			false, provider.getName());

		return Base64.getEncoder().encodeToString(signedData.getEncoded());
	}
}
