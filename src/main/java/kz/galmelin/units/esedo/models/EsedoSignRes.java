package kz.galmelin.units.esedo.models;

import org.json.JSONObject;

/**
 * Выходящий JSON для sign метода в контроллере
 * 
 * Пример:
 * status - статус операции подписания (success, failure или cancelled)
 * message - сообщение об ошибке
 * content - Base64 октетной строки, содержащей CMS подпись
 * 
 * @see kz.galmelin.units.esedo.models.EsedoSignStatus
 */
public class EsedoSignRes {

	public final EsedoSignStatus status;
	public final String message;
	public final String content;

	private EsedoSignRes(EsedoSignStatus status, String message, String content) {
		this.status = status;
		this.message = message;
		this.content = content;
	}

	/**
	 * Null fields are left out rather than written as null. Success holds status and content,
	 * failure holds status and message if not null, and cancelled holds status only.
	 */
	public String json() {
		JSONObject json = new JSONObject();
		json.put("status", status.name);
		if(message != null) json.put("message", message);
		if(content != null) json.put("content", content);
		return json.toString();
	}

	public static EsedoSignRes Success(String content) {
		return new EsedoSignRes(EsedoSignStatus.Success, null, content);
	}

	public static EsedoSignRes Failure(String message) {
		return new EsedoSignRes(EsedoSignStatus.Failure, message, null);
	}

	public static EsedoSignRes Cancelled() {
		return new EsedoSignRes(EsedoSignStatus.Cancelled, null, null);
	}
}
