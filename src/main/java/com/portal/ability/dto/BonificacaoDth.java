/*
 * Four double fields, each starting at zero; no behavior.
 */
package com.portal.ability.dto;

public class BonificacaoDth {
    public double totalPts = 0;
    public double metaPts = 0;
    public double reincsPts = 0;
    public double saldoPts = 0;
}
