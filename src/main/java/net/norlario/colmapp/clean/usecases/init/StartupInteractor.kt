/*
 * Runs the three startup fetches (benefit categories, last update time and pre-home options) in
 * parallel and folds their outputs into one BaseOutput. The combined result succeeds only if all
 * three succeed, and it carries the message of a single failed fetch.
 */
package net.norlario.colmapp.clean.usecases.init

import io.reactivex.Single
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers
import net.norlario.colmapp.clean.base.BaseOutput
import net.norlario.colmapp.clean.usecases.benefits.BenefitInteractor
import net.norlario.colmapp.clean.usecases.settings.InitLoadInteractor
import net.norlario.colmapp.clean.usecases.settings.PreHomeInteractor

class StartupInteractor {

    private val initLoadInteractor: InitLoadInteractor = InitLoadInteractor()
    private val benefitInteractor: BenefitInteractor = BenefitInteractor()
    private val preHomeInteractor = PreHomeInteractor()

    fun initialLoadChain(): Single<BaseOutput>{
        // With Single.zip, the combiner runs once after all three sources succeed, and an error
        // from any source fails the whole Single. Each source subscribes on its own new thread, so
        // the fetches overlap.
        return Single.zip(
            benefitInteractor.fetchBenefitCategories().subscribeOn(Schedulers.newThread()),
            initLoadInteractor.fetchLastRedisUpdate().subscribeOn(Schedulers.newThread()),
            preHomeInteractor.fetchPreHomeOptions().subscribeOn(Schedulers.newThread()),
            Function3<BenefitInteractor.Output, InitLoadInteractor.Output, PreHomeInteractor.Output, BaseOutput> { benefitOutput, redisUpdatedOutput, preHomeOutput ->
                val isSuccessful = benefitOutput.isSuccess and redisUpdatedOutput.isSuccess and preHomeOutput.isSuccess

                // Failure messages are layered so that the later checks win: a pre-home message
                // beats a redis message, which beats a benefit message. For example, if benefit
                // fails with "A", redis fails with "B" and pre-home succeeds, the result is "B".
                // When every fetch succeeds, the message is "".
                val benefitErrorMessage = if (!benefitOutput.isSuccess) benefitOutput.message else ""

                val redisOrBenefitErrorMessage =
                    if (!redisUpdatedOutput.isSuccess) redisUpdatedOutput.message else benefitErrorMessage

                val errorMessage =
                    if (!preHomeOutput.isSuccess) preHomeOutput.message else redisOrBenefitErrorMessage

                BaseOutput(isSuccessful, errorMessage)
            }
        )
    }
}
