/*
 * Holds one mobile line's record as an immutable case class of 27 string fields: line identifiers,
 * plan and status, unpaid debt, owner details and payment data. It does no parsing or validation
 * itself.
 */
package com.quatano.model

/**
 * Dates, amounts and counts are all plain Strings, so callers must convert and check them. No
 * field has a default, and positional construction depends on this exact field order.
 */
case class LineFraude(
                     MSISDN:String,
                     IMSI:String,
                     PRICEPLAN:String,
                     IMEI:String,
                     OMVcode:String,
                     FechaEstado:String,
                     MigrationType:String,
                     BillingDay:String,
                     Estado:String,
                     ClientId:String,
                     Segmento:String,
                     FechaModificacionImpagos:String,
                     ImporteDeuda:String,
                     NumeroImpagos:String,
                     SFID:String,
                     Pais:String,
                     Nacionalidad:String,
                     FechaNacimiento:String,
                     CIF_NIF:String,
                     Provincia:String,
                     CodigoPostal:String,
                     NumeroCuentaBancaria:String,
                     TarjCredito:String,
                     Servicios:String,
                     Suspensiones:String,
                     FechaDeActivacion:String,
                     MarketingCode:String
                     )
