/*
 * Names the SMS confirmation interactor; all behaviour is inherited from BaseInteractor.
 */
package net.norlario.colmapp.clean.features.smscodeconfirmation

import net.norlario.colmapp.clean.base.BaseInteractor

class SMSCodeConfirmationInteractor : BaseInteractor()
