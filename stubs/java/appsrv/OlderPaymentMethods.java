/*
 * Part of the stand-in web service (see AppSrv).
 */
package appsrv;

final class OlderPaymentMethods {

	static void register() {
	}
}
