/*
 * Builds Hive-style SQL text for a line-level extract and a client-level extract of the same data.
 * The line query reads asset, asset history, account and additional-info tables and yields one
 * record per asset and phone number, with several fixed values. The client query is meant to be
 * assembled as cliHeadQuery + linesQuery + cliTailQuery, so the line rows become the inner
 * subquery that clients are grouped from. The line query's yesterday cutoff is fixed when the
 * object is first initialized.
 */
package com.quatano.model

import java.time.LocalDateTime

// scalastyle:off
object QueriesFraude {

  /**
   * Computed once per JVM, from the default-zone clock minus one day, and rendered by
   * LocalDate.toString in ISO year-month-day form so it can go inside DATE('...').
   */
  val yesterday: String =  LocalDateTime.now().minusDays(1).toLocalDate.toString

  /**
   * The f join explodes the comma-separated broadsoft phone list, so a PBX asset with three
   * numbers yields three rows. Assets whose product code matches neither family get an empty
   * MSISDN. Each date column drops spaces, colons and hyphens, so 'YYYY-MM-DD hh:mm:ss' becomes
   * 'YYYYMMDDhhmmss'. ClientId comes from the parent account unless parentid is empty. MODIFIED is
   * 1 when the asset or its additional info changed on or after yesterday.
   */
  val linesQuery =
    // Only $yesterday is interpolated, so any literal dollar sign added to this SQL must be
    // written as $$.
    s"""
select
case when a.productcode in ('PROD-MOBL-BUCK','PROD-MOBL-EMPL','PROD-MOBL-MNGR') then coalesce(f.Mobile_Phone_Number__c,'')
  when a.productcode in ('PROD-BSFT-PBX1','PROD-BSFT-PBX2','PROD-BSFT-PBX3','PROD-BSFT-SITE') then coalesce(f.b_phone,'')
  else '' end AS MSISDN
,'' AS IMSI
,'' AS PRICEPLAN
,'' AS IMEI
,'80000' AS OMVcode
,case when c.first_activation is not null and c.last_deactivation is not null then translate(translate(translate(GREATEST(c.last_activation,c.last_deactivation),' ',''),':',''),'-','') 
  when c.last_deactivation is not null then translate(translate(translate(c.last_deactivation,' ',''),':',''),'-','')
  when c.first_activation is not null then translate(translate(translate(c.first_activation,' ',''),':',''),'-','')
  else translate(translate(translate(a.lastmodifieddate,' ',''),':',''),'-','') end AS FechaEstado
,'' AS MigrationType
,'1' AS BillingDay
,case when status in ('Activated', 'Deactivation requested') then 'A' else 'D' end AS Estado
,e.id AS ClientId
,'1003' AS Segmento  
,'' AS FechaModificacionImpagos
,'' AS ImporteDeuda 
,'' AS NumeroImpagos 
,'' AS SFID 
,'4' AS Pais
,'4' AS Nacionalidad
,'' AS FechaNacimiento 
,e.cif__c AS CIF_NIF
,d.Provincia__c AS Provincia
,d.Codigo_Postal__c AS CodigoPostal
,'' AS NumeroCuentaBancaria
,'' AS TarjCredito
,'11111111111111111111000000000000' AS Servicios
,'00000000000000000000000000000000' AS Suspensiones
,CASE WHEN c.first_activation IS NOT NULL THEN translate(translate(translate(GREATEST(c.first_activation,a.purchasedate),' ',''),':',''),'-','') 
  ELSE translate(translate(translate(a.purchasedate,' ',''),':',''),'-','') END AS FechaDeActivacion
,'70' AS MarketingCode
,CASE WHEN a.lastmodifieddate >= DATE('$yesterday') OR f.lastmodifieddate >= DATE('$yesterday') THEN 1 ELSE 0 END AS MODIFIED
from (
  SELECT * FROM sf_asset
  where status in ('Activated', 'Deactivation requested', 'Deactivated')
  and  (productcode in ('PROD-BSFT-PBX1','PROD-BSFT-PBX2','PROD-BSFT-PBX3','PROD-BSFT-SITE')
    or productcode in ('PROD-MOBL-BUCK','PROD-MOBL-EMPL','PROD-MOBL-MNGR')
  ) AND id <> '02i0N00000LGchzQAD'
) a
left join (
select assetid, 
    min(case when field = 'Status' and newvalue = 'Activated' then createddate else null end) as first_activation,
    max(case when field = 'Status' and newvalue = 'Activated' then createddate else null end) as last_activation,
    max(case when field = 'Status' and newvalue = 'Deactivated' then createddate else NULL end) as last_deactivation
from sf_assethistory
group by assetid
) c
on a.id = c.assetid
left join sf_account d
on a.accountid = d.id
left join sf_account e
on (case when d.parentid = '' then d.id else d.parentid end) = e.id
left join (
  select z.*, b_phone 
  from sf_additionalinfo z
  left join (
    select distinct id, b_phone
    from sf_additionalinfo 
    lateral view explode(split(broadsoft_phones__c,',')) phonetable as b_phone
    where length(broadsoft_phones__c) > 0
  ) x
  on z.id = x.id
) f
on a.id = f.orx_lp_as_additional_information__c
    """

  // Head and tail of the client query; the line rows are selected between them
  val cliHeadQuery =
    """
select
l.ID_CLIENTE AS ClientId
,l.NUM_DOCUMENTO AS CIF_NIF
,'3' AS TipoDocumento
,'4' AS Pais
,'4' AS Nacionalidad
,'' AS FechaNac
,m.billingcity AS Ciudad
,m.billingstate AS Provincia
,m.billingpostalcode AS CP
,m.billingstreettype__c AS TipoVia
,CONCAT(m.billingstreettype__c, ' ', m.billingstreet, ' ', m.billingstreetnumber__c, ', ', m.billingstreetcomplement__c, '; ', m.billingpostalcode, ' ', m.billingcity, ' (', m.billingstate, '); ', m.billingcountry) AS DireccionCompleta
,n.NOMBRE_CLIENTE AS NombreCompleto
,'' AS PlanPrecios
,'1003' AS Segmento
,'' AS TarjCredito
,'' AS TelefonoContacto
,'' AS CuentaFacturacion
,'1' AS CicloFacturacion
,l.ESTADO_CLIENTE AS Estado
,l.FECHA_ACTIVACION_CLIENTE AS FECHA_ACTIVACION
,case when l.ESTADO_CLIENTE = 'D' THEN l.FECHA_ULTIMO_CAMBIO ELSE '' END AS FECHA_DESACTIVACION
,'' AS FECHA_SUSPENSION
,'' AS FECHA_REACTIVACION
,'80000' AS OMVcode
,l.LINE_MODIFIED AS MODIFIED
from (
select 
z.ClientId AS ID_CLIENTE
,z.CIF_NIF AS NUM_DOCUMENTO 
,MIN(Estado) AS ESTADO_CLIENTE
,MIN(FechaDeActivacion) AS FECHA_ACTIVACION_CLIENTE
,MAX(FechaEstado) AS FECHA_ULTIMO_CAMBIO
,MAX(MODIFIED) AS LINE_MODIFIED
FROM (
    """
  /**
   * Closes subquery z and groups the lines by client and CIF. MIN(Estado) gives 'A' if any line is
   * active, because 'A' sorts before 'D'. MAX(MODIFIED) flags the client if any line changed. The
   * latest FechaEstado becomes the deactivation date only for clients in state 'D'. Business
   * accounts are matched by CIF, and the contact name is the lexicographically smallest one per
   * account.
   */
  val cliTailQuery =
    """
) z
GROUP BY z.ClientId, z.CIF_NIF
) l
LEFT JOIN (
  select a.*
  from sf_account a
  inner join sf_recordtype b
  on a.recordtypeid = b.id and b.name = 'Empresa' and b.sobjecttype = 'Account'
) m
on l.NUM_DOCUMENTO = m.cif__c
LEFT JOIN (
  SELECT accountid, MIN(name) AS NOMBRE_CLIENTE FROM sf_contact GROUP BY accountid
) n
ON m.id =n.accountid  
    """
}
