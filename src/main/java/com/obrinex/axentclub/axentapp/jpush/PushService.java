package com.obrinex.axentclub.axentapp.jpush;

import cn.jpush.android.service.JCommonService;

/**
 * jpush服务
 */
public class PushService extends JCommonService {

}
