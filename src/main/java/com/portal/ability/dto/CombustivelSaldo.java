/*
 * Plain record of four string fields, with saldo also held as text.
 */
package com.portal.ability.dto;

public class CombustivelSaldo {
    public String placa;
    public String saldo;
    public String nome;
    public String dataAbastecimento;
}
