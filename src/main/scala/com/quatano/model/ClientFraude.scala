/*
 * Holds one client record for fraud reporting, with every field, including dates and codes, kept
 * as a String.
 */
package com.quatano.model

case class ClientFraude(ClientId: String, CIF_NIF: String, TipoDocumento: String, Pais: String, Nacionalidad: String,
                        FechaNac: String,Ciudad: String, Provincia: String, CP: String, TipoVia: String,
                        DireccionCompleta: String, NombreCompleto: String, PlanPrecios: String, Segmento: String,
                        TarjCredito: String, TelefonoContacto: String, CuentaFacturacion: String, CicloFacturacion: String,
                        Estado: String, FECHA_ACTIVACION: String, FECHA_DESACTIVACION: String, FECHA_SUSPENSION: String,
                        FECHA_REACTIVACION: String, OMVcode: String)
