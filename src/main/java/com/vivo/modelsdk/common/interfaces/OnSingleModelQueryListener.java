package com.vivo.modelsdk.common.interfaces;

import com.vivo.modelsdk.common.upgraderequest.model.QueryResultCode;
import com.vivo.modelsdk.upmode.ModelUpdateInfo;

public interface OnSingleModelQueryListener {
    void onQueryResult(QueryResultCode code, ModelUpdateInfo model);
}
