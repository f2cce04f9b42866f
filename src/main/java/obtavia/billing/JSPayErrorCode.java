/*
 * Integer result codes for billing; GPPayManager passes Cancel, Owned, CheckFail and Error to its
 * listener's OnFail.
 */
package obtavia.billing;

public class JSPayErrorCode {
    public static final int Cancel = -1;                // 取消
    public static final int Error = -2;                 // 失败
    public static final int Owned  = 1;                 // 已购买
    public static final int CheckFail = 2;
    public static final int Reissue = 3;                // 修复未上报的历史订单
}
