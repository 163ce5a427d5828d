/*
 * Part of the stand-in web service (see AppSrv).
 */
package appsrv;

final class PaymentMethods {

	static void register() {
	}
}
