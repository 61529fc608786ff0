package com.dalravex.assistance.core;

import com.tcxy.assistance.ProtocolMessage;

/**
 * 网关应答的回调，由 MessageManager 按命令 id 分发(可能在后台线程调用)
 */
public interface IMessageSendListener {

    void OnReportReceived(ProtocolMessage message);
}
