/*
 * Holds one shared string constant, "SoldierRegisterFragment", for other code to reference.
 */
package com.fenrevel.config;

public class ModelConfig {
    public static final String SOLDIERREGISTERFRAGMENT = "SoldierRegisterFragment";
}
