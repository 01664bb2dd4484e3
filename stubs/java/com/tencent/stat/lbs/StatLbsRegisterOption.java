// Stand-in for StatLbsRegisterOption of the Tencent MTA analytics SDK's location part (com.tencent.stat.lbs), used only
// by the in-tree LocationHandler: analytics are not rebuilt, so it carries nothing.
package com.tencent.stat.lbs;

public class StatLbsRegisterOption {
}
