/*
 * Binds a Presenter to an AppCompatActivity and adds no members of its own.
 */
package net.norlario.colmapp.presenter;

import androidx.appcompat.app.AppCompatActivity;

import net.norlario.colmapp.core.Presenter;

public class PhonePresenter extends Presenter<AppCompatActivity> {


}
