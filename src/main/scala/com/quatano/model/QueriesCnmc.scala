/*
 * Builds the SQL text that selects one report line per asset and phone number, enriched with
 * account and additional-info data. Both values are fixed once, when the object is first
 * initialised, so the modified cut-off is one day before that moment rather than before each run.
 */
package com.quatano.model

import java.time.LocalDateTime

object QueriesCnmc {

  /**
   * ISO timestamp one day before initialisation; the query wraps it in DATE(), so only its day
   * part counts.
   */
  val yesterdayTs = LocalDateTime.now().minusDays(1).toString

  // Report lines per asset, flagged as MODIFIED when the asset or its additional info changed since yesterdayTs
  val linesQuery =
    // The second account join uses the parent account when parentid is non-empty, otherwise the
    // asset's own account. Broadsoft phone lists are split on commas and exploded, so a PBX asset
    // whose list is 'a,b' yields two rows. Mobile products take Mobile_Phone_Number__c instead,
    // and SUBSTR(b_phone,3) drops the first two characters. EstadoLinea is 0 for Deactivated
    // assets, and the final WHERE removes rows without a usable phone.
    s"""
        SELECT
CASE WHEN status IN ('Activated', 'Deactivation requested') THEN 1 ELSE 0 END AS EstadoLinea
,e.id AS INST_PROC_ID
,CASE WHEN a.productcode in ('PROD-MOBL-BUCK','PROD-MOBL-EMPL','PROD-MOBL-MNGR') THEN f.Mobile_Phone_Number__c ELSE SUBSTR(f.b_phone,3) END AS MSISDN
,'' AS NombreTitular
,e.name AS RazonSocialTitular
,e.cif__c AS CIF
,CONCAT(CASE WHEN d.Nombre_de_la_Via__c NOT LIKE CONCAT(d.Tipo_de_Via__c,'%') THEN CONCAT(d.Tipo_de_Via__c,' ',d.Nombre_de_la_Via__c) ELSE d.Nombre_de_la_Via__c END,' ',
CASE WHEN d.Nombre_de_la_Via__c NOT LIKE CONCAT('%',d.Numero_de_la_via__c) THEN CONCAT(d.Numero_de_la_via__c,' ',d.Complemento__c) ELSE d.Complemento__c END) AS Direccion1
,'' AS Direccion2
,d.Municipio__c AS Poblacion
,d.Provincia__c AS Provincia
,d.Codigo_Postal__c AS CodigoPostal
,0 AS ConsentimientoGUIA
,0 AS ConsentimientoVenta
,1 AS ModoPago
,'EXAMPLE TELECOM, S.A.' AS RazonSocialOperador
,'A00000000' AS CIFOperador
,CASE WHEN a.lastmodifieddate >= DATE('${yesterdayTs}') OR f.lastmodifieddate >= DATE('${yesterdayTs}') THEN 1 ELSE 0 END AS MODIFIED
FROM (
  SELECT * FROM sf_asset
  WHERE status IN ('Activated', 'Deactivation requested', 'Deactivated') --INCREMENTAL VERSION=>UNCOMMENT THIS LINE AND COMMENT THE ONE THAT FOLLOWS
  --WHERE status IN ('Activated', 'Deactivation requested') --INITIAL LOAD
    AND productcode IN ('PROD-BSFT-PBX1','PROD-BSFT-PBX2','PROD-BSFT-PBX3','PROD-BSFT-SITE','PROD-MOBL-BUCK','PROD-MOBL-EMPL','PROD-MOBL-MNGR')
    AND id <> '02i0N00000LGchzQAD'
) a
LEFT JOIN sf_account d
ON a.accountid = d.id
LEFT JOIN sf_account e
ON (CASE WHEN d.parentid = '' THEN d.id ELSE d.parentid END) = e.id
LEFT JOIN (
  SELECT z.*, b_phone 
  FROM sf_additionalinfo z
  LEFT JOIN (
    SELECT distinct id, b_phone
    FROM sf_additionalinfo 
    LATERAL VIEW EXPLODE(SPLIT(broadsoft_phones__c,',')) phonetable AS b_phone
    WHERE LENGTH(broadsoft_phones__c) > 0
  ) x
  ON z.id = x.id
) f
ON a.id = f.orx_lp_as_additional_information__c
WHERE (a.productcode IN ('PROD-BSFT-PBX1','PROD-BSFT-PBX2','PROD-BSFT-PBX3','PROD-BSFT-SITE') AND f.b_phone IS NOT NULL AND f.b_phone <> '') 
OR (a.productcode IN ('PROD-MOBL-BUCK','PROD-MOBL-EMPL','PROD-MOBL-MNGR') AND f.Mobile_Phone_Number__c IS NOT NULL AND f.Mobile_Phone_Number__c <> '')
"""

}
