/*
 * Extends Protocol with three public fields and no accessors, so callers read and write them
 * directly.
 */
package com.cytebex.protocol.mode.response;

import com.cytebex.protocol.mode.common.LatestVer;
import com.cytebex.protocol.mode.common.Protocol;

public class RPLatestVer extends Protocol {
    // 最新版本
    public LatestVer latestVer;

    // 是否有新版本
    public boolean hasUpdate;

    // 是否强制更新
    public boolean forceUpdate;
}
