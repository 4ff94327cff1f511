package com.prilalix.qdpayplugin.net.repayment;

import com.prilalix.qdpayplugin.net.transfer.QDTransferBean;

/** A repayment's reply carries the same fields as a transfer's. */
public class QDRepaymentBean extends QDTransferBean {
}
