// Stand-in for the script SDK's account provider: the account of the current request.
package kd.sdk.kingscript.config;

import kd.bos.context.RequestContext;

public class AccountProvider {
    private static final AccountProvider INSTANCE = new AccountProvider();

    public static AccountProvider get() {
        return INSTANCE;
    }

    public String getAccountId() {
        return RequestContext.get().getAccountId();
    }
}
