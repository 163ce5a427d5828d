/*
 * Part of the stand-in web service (see AppSrv).
 */
package appsrv;

final class MarketingMethods {

	static void register() {
	}
}
