/*
 * Sign outcomes, each holding the lowercase status string written to the response JSON.
 */
package kz.galmelin.units.esedo.models;

public enum EsedoSignStatus {

	Success("success"), Failure("failure"), Cancelled("cancelled");

	public final String name;

	private EsedoSignStatus(String name) {
		this.name = name;
	}
}
