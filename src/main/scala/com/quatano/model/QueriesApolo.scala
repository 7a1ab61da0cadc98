/*
 * Builds HiveQL text for the line and client reports. getLinesQuery returns one row per service
 * line, built from the asset, its status history, its accounts and its additional info, with a
 * MODIFIED flag relative to the day before the given date. cliheadquery and clitailquery are not
 * valid alone: head, then the lines query, then tail forms one client query. That query aggregates
 * lines per client and document, then attaches the company account and a contact name.
 */
package com.quatano.model

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

object QueriesApolo {
  /**
   * today must match yyyy-MM-dd, or parse throws DateTimeParseException. The date at 00:00:00.001
   * minus one day prints in ISO form with a T separator, such as a previous-day date followed by
   * T00:00:00.001. DATE() in the query cuts that to the previous day. An asset or additional-info
   * row changed on or after that day gets MODIFIED 1.
   */
  def getLinesQuery(today: String): String = {
    val yesterdayTs = LocalDateTime
      .parse(today + " 00:00:00.001", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS"))
      .minusDays(1).toString

    // Additional info f is joined after exploding the comma-separated broadsoft_phones__c list. A
    // PBX or site asset with several phones therefore gives one row per phone, and its ID_SERVICIO
    // and NUMERO_TELEFONO use the phone from its third character on. The final WHERE drops fibre
    // rows whose iua__c does not start with an uppercase letter and PBX or site rows with no
    // phone. Mobile and security rows always pass. ESTADO_SERVICIO is A for Activated or
    // Deactivation requested, otherwise D. The activation date is the later of the first history
    // activation and the purchase date. The holder account e is d's parent when parentid is
    // non-empty, else d itself.
    s"""
SELECT
CASE WHEN a.productcode IN ('PROD-BSFT-PBX1','PROD-BSFT-PBX2','PROD-BSFT-PBX3','PROD-BSFT-SITE') THEN CONCAT(a.id,SUBSTR(f.b_phone,3)) ELSE a.id END AS ID_SERVICIO
,e.id AS ID_CLIENTE
,case when a.productcode in ('PROD-MOBL-BUCK','PROD-MOBL-EMPL','PROD-MOBL-MNGR') then '1'
  when a.productcode in ('PROD-BSFT-PBX1','PROD-BSFT-PBX2','PROD-BSFT-PBX3','PROD-BSFT-SITE') then '2'
  when a.productcode in ('PROD-FTTH-050M','PROD-FTTH-100M','PROD-FTTH-200M') then '3'
  when a.productcode in ('PROD-SECU-050M','PROD-SECU-100M','PROD-SECU-200M') then '4'
  else '' end AS ID_TIPO_SERVICIO
,case when a.productcode in ('PROD-MOBL-BUCK','PROD-MOBL-EMPL','PROD-MOBL-MNGR') then 'Movil Postpago'
  when a.productcode in ('PROD-BSFT-PBX1','PROD-BSFT-PBX2','PROD-BSFT-PBX3','PROD-BSFT-SITE') then 'Fijo'
  when a.productcode in ('PROD-FTTH-050M','PROD-FTTH-100M','PROD-FTTH-200M') then 'Fibra'
  when a.productcode in ('PROD-SECU-050M','PROD-SECU-100M','PROD-SECU-200M') then 'X Security'
  else '' end AS TIPO_SERVICIO  
,a.id AS ID_CONTRATO
,case when a.productcode in ('PROD-MOBL-BUCK','PROD-MOBL-EMPL','PROD-MOBL-MNGR') then f.Mobile_Phone_Number__c 
  when a.productcode in ('PROD-BSFT-PBX1','PROD-BSFT-PBX2','PROD-BSFT-PBX3','PROD-BSFT-SITE') then SUBSTR(f.b_phone,3)
  else '' end AS NUMERO_TELEFONO
,a.purchasedate AS FECHA_ALTA_SERVICIO
,CASE WHEN c.first_activation IS NOT NULL THEN GREATEST(c.first_activation,a.purchasedate) ELSE a.purchasedate END AS FECHA_ACTIVACION_SERVICIO
,CASE WHEN status NOT IN ('Activated', 'Deactivation requested') THEN COALESCE(c.last_deactivation,a.lastmodifieddate) ELSE '' END AS FECHA_DESACTIVACION_SERVICIO
,CASE WHEN status IN ('Activated', 'Deactivation requested') THEN 'A' ELSE 'D' END AS ESTADO_SERVICIO
,'' AS IMSI
,'' AS ICCID
,'' AS IMEI
,'' AS PUK
,'' AS MARCA_TERMINAL
,'' AS MODELO_TERMINAL
,'' AS NUMERO_DE_SERIE_TERMINAL
,case when a.productcode in ('PROD-SECU-050M','PROD-SECU-100M','PROD-SECU-200M') then a.id
  else '' end AS IP_CONEXION
,case when a.productcode in ('PROD-FTTH-050M','PROD-FTTH-100M','PROD-FTTH-200M') then CONCAT(f.iua__c,'@orangenex')
  else '' end AS LOGIN_CONEXION
,CONCAT(d.Tipo_de_Via__c, ' ', d.Nombre_de_la_Via__c, ' ', d.Numero_de_la_via__c, ' ', d.Complemento__c,', ',
       d.Codigo_Postal__c, ' ', d.Municipio__c, ' (', d.Provincia__c, '); ', d.Pais__c) AS DIRECCION_INSTALACION_COMPLETA
,d.Tipo_de_Via__c AS TIPO_VIA_DIRECCION_INSTALACION
,d.Nombre_de_la_Via__c AS CALLE_DIRECCION_INSTALACION
,d.Numero_de_la_via__c AS NUMERO_DIRECCION_INSTALACION
,'' AS ESCALERA_DIRECCION_INSTALACION
,d.Complemento__c AS PISO_DIRECCION_INSTALACION
,'' AS PUERTA_DIRECCION_INSTALACION
,d.Codigo_Postal__c AS CODIGO_POSTAL_DIRECCION_INSTALACION
,d.Municipio__c AS MUNICIPIO_DIRECCION_INSTALACION
,d.Provincia__c AS PROVINCIA_DIRECCION_INSTALACION
,d.Pais__c AS PAIS_DIRECCION_INSTALACION
,e.billingstreettype__c AS TIPO_VIA_DIRECCION_FACTURACION
,e.billingstreet AS CALLE_DIRECCION_FACTURACION
,e.billingstreetnumber__c AS NUMERO_DIRECCION_FACTURACION
,'' AS ESCALERA_DIRECCION_FACTURACION
,e.billingstreetcomplement__c AS PISO_DIRECCION_FACTURACION
,'' AS PUERTA_DIRECCION_FACTURACION
,e.billingpostalcode AS CODIGO_POSTAL_DIRECCION_FACTURACION
,e.billingcity AS MUNICIPIO_DIRECCION_FACTURACION
,e.billingstate AS PROVINCIA_DIRECCION_FACTURACION
,e.billingcountry AS PAIS_DIRECCION_FACTURACION  
,CASE WHEN c.first_activation IS NOT NULL AND c.last_deactivation IS NOT NULL THEN GREATEST(c.last_activation,c.last_deactivation) 
  WHEN c.last_deactivation IS NOT NULL THEN c.last_deactivation 
  WHEN c.first_activation IS NOT NULL THEN c.first_activation
  ELSE a.lastmodifieddate END AS FECHA_ESTADO
,'' AS NOMBRE_TITULAR_CUENTA_BANCARIA
,e.name AS NOMBRE_TITULAR_LINEA
,e.cif__c AS DNI_TITULAR_LINEA
,'XBYORANGE' AS SISTEMA
,CASE WHEN a.lastmodifieddate >= DATE('${yesterdayTs}') OR f.lastmodifieddate >= DATE('${yesterdayTs}') THEN 1 ELSE 0 END AS MODIFIED
from (
  SELECT * FROM sf_asset
  where status in ('Activated', 'Deactivation requested', 'Deactivated')
  and (productcode in ('PROD-BSFT-PBX1','PROD-BSFT-PBX2','PROD-BSFT-PBX3','PROD-BSFT-SITE')
    or productcode in ('PROD-FTTH-050M','PROD-FTTH-100M','PROD-FTTH-200M')
    or productcode in ('PROD-MOBL-BUCK','PROD-MOBL-EMPL','PROD-MOBL-MNGR')
    or productcode in ('PROD-SECU-050M','PROD-SECU-100M','PROD-SECU-200M')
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
WHERE (a.productcode IN ('PROD-FTTH-050M','PROD-FTTH-100M','PROD-FTTH-200M') AND f.iua__c RLIKE '^[A-Z]+.*') 
OR (a.productcode IN ('PROD-BSFT-PBX1','PROD-BSFT-PBX2','PROD-BSFT-PBX3','PROD-BSFT-SITE') AND f.b_phone IS NOT NULL AND f.b_phone <> '') 
OR a.productcode IN ('PROD-SECU-050M','PROD-SECU-100M','PROD-SECU-200M','PROD-MOBL-BUCK','PROD-MOBL-EMPL','PROD-MOBL-MNGR')"""
  }

  /**
   * Opens subquery z, which the lines query fills, and leaves FROM ( unclosed for the tail. Lines
   * group by client id and document. The MIN of ESTADO_SERVICIO picks A if any line is A, since A
   * sorts before D. The earliest alta and activation dates and the latest status date are taken.
   * MAX(MODIFIED) is 1 when any line was flagged.
   */
  val cliheadquery =
    """
SELECT
l.ID_CLIENTE AS ID_CLIENTE
,'PYME' AS TIPO_CLIENTE
,l.ESTADO_CLIENTE AS ESTADO_CLIENTE
,'CIF' AS TIPO_DOCUMENTO
,l.NUM_DOCUMENTO AS NUM_DOCUMENTO
,n.NOMBRE_CLIENTE AS NOMBRE_CLIENTE
,m.name AS RAZON_SOCIAL
,l.FECHA_ALTA AS FECHA_ALTA
,l.FECHA_ACTIVACION_CLIENTE AS FECHA_ACTIVACION_CLIENTE
,l.FECHA_ESTADO_CLIENTE AS FECHA_ESTADO_CLIENTE
,CONCAT(m.billingstreettype__c, ' ', m.billingstreet, ' ', m.billingstreetnumber__c, ', ', m.billingstreetcomplement__c, '; ', m.billingpostalcode, ' ', m.billingcity, ' (', m.billingstate, '); ', m.billingcountry) AS DIRECCION_PRINCIPAL_COMPLETA
,m.billingstreettype__c AS TIPO_VIA_DIRECCION_PRINCIPAL
,m.billingstreet AS CALLE_DIRECCION_PRINCIPAL
,m.billingstreetnumber__c AS NUMERO_DIRECCION_PRINCIPAL
,'' AS ESCALERA_DIRECCION_PRINCIPAL
,m.billingstreetcomplement__c AS PISO_DIRECCION_PRINCIPAL
,'' AS PUERTA_DIRECCION_PRINCIPAL
,m.billingpostalcode AS CODIGO_POSTAL_DIRECCION_PRINCIPAL
,m.billingcity AS MUNICIPIO_DIRECCION_PRINCIPAL
,m.billingstate AS PROVINCIA_DIRECCION_PRINCIPAL
,m.billingcountry AS PAIS_DIRECCION_PRINCIPAL 
,'XBYORANGE' AS SISTEMA
,l.LINE_MODIFIED AS MODIFIED
FROM (
SELECT 
z.ID_CLIENTE AS ID_CLIENTE
,z.DNI_TITULAR_LINEA AS NUM_DOCUMENTO
,MIN(FECHA_ALTA_SERVICIO) AS FECHA_ALTA  
,MIN(ESTADO_SERVICIO) AS ESTADO_CLIENTE
,MIN(FECHA_ACTIVACION_SERVICIO) AS FECHA_ACTIVACION_CLIENTE
,MAX(FECHA_ESTADO) AS FECHA_ESTADO_CLIENTE
,MAX(MODIFIED) AS LINE_MODIFIED
FROM (
    """

  /**
   * Closes z and groups it. The company account is matched by cif__c to the line holder's
   * document, limited to Account record types named Empresa. A contact name is taken as the
   * alphabetically smallest per account. Both joins are left joins, so a client with no matching
   * company or contact keeps its row with null name and address fields.
   */
  val clitailquery =
    """
) z

GROUP BY z.ID_CLIENTE, z.DNI_TITULAR_LINEA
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
