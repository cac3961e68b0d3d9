package com.vivo.modelsdk.common.interfaces;

import com.vivo.modelsdk.common.upgraderequest.model.QueryResultCode;
import com.vivo.modelsdk.upmode.ModelUpdateInfo;

import java.util.List;

public interface OnQueryListener {
    void onQueryResult(QueryResultCode code, List<ModelUpdateInfo> models);
}
