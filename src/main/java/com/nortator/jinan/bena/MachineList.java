package com.nortator.jinan.bena;

import java.io.Serializable;

/**
 * An entry of SubscribeUsers' machine list; no caller reads its fields.
 */
public class MachineList implements Serializable {
}
