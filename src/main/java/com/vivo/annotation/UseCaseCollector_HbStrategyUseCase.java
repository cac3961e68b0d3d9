package com.vivo.annotation;

import com.vivo.vivoannotations.UseCaseManager;

/**
 * UseCase管理，将UseCaseName注册到UseCaseManager中
 *  Use case manager. Registers the UseCaseName with the UseCaseManager
 */
public final class UseCaseCollector_HbStrategyUseCase {
	/**
	 * Registers this use case by the fully qualified name of its class, HbStrategyUseCase.
	 */
	public static void init() {
		UseCaseManager.getInstance().register("com.vivo.push.restructure.usecase.HbStrategyUseCase");
	}
}
