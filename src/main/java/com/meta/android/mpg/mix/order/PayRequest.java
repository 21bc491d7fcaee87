/*
 * Both fields are copied into the order that PayPresenter.createOrder sends.
 */
package com.meta.android.mpg.mix.order;

/**
 * The game's own part of an order: the scene it is placed from and data the billing keeps for it.
 */
public class PayRequest {
    /**
     * Stays "150" unless the game sets a scene of its own.
     */
    public String sceneCode = "150";
    public String cpExtra;
}
