/*
 * Gson target for the payList answer; payList stays null if the JSON has no such key.
 */
package net.taldano.bjcamera.model;

import java.util.List;

import net.taldano.bjcamera.bean.PayListBean;

public class PayListResp {
    public List<PayListBean> payList;
}
