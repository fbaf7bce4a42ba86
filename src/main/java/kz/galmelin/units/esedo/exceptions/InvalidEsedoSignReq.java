/*
 * Unchecked exception carrying the validation message for a malformed sign request.
 */
package kz.galmelin.units.esedo.exceptions;

/**
 * @see kz.galmelin.units.esedo.models.EsedoSignReq#from
 */
public class InvalidEsedoSignReq extends RuntimeException {

	public InvalidEsedoSignReq(String message) {
		super(message);
	}

}
