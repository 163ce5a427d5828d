/*
 * Part of the stand-in web service (see AppSrv): start-up and account methods.
 */
package appsrv;

final class AccountMethods {

	static void register() {
		// 启动：应用与插件版本
		AppSrv.on("getAppVersionALL", p -> Store.json(Store.obj("version")));
	}
}
