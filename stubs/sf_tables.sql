-- Stand-in for the Salesforce replica tables that another system fills in production: only the
-- columns that the report queries name, all STRING, timestamps as yyyy-MM-dd HH:mm:ss. No rows.
CREATE TABLE IF NOT EXISTS sf_asset (
  id STRING, status STRING, productcode STRING, accountid STRING, purchasedate STRING, lastmodifieddate STRING
);

CREATE TABLE IF NOT EXISTS sf_account (
  id STRING, parentid STRING, recordtypeid STRING, name STRING, cif__c STRING,
  Tipo_de_Via__c STRING, Nombre_de_la_Via__c STRING, Numero_de_la_via__c STRING, Complemento__c STRING,
  Codigo_Postal__c STRING, Municipio__c STRING, Provincia__c STRING, Pais__c STRING,
  billingstreettype__c STRING, billingstreet STRING, billingstreetnumber__c STRING,
  billingstreetcomplement__c STRING, billingpostalcode STRING, billingcity STRING, billingstate STRING,
  billingcountry STRING
);

CREATE TABLE IF NOT EXISTS sf_additionalinfo (
  id STRING, orx_lp_as_additional_information__c STRING, broadsoft_phones__c STRING,
  Mobile_Phone_Number__c STRING, iua__c STRING, lastmodifieddate STRING
);

CREATE TABLE IF NOT EXISTS sf_assethistory (
  assetid STRING, field STRING, newvalue STRING, createddate STRING
);

CREATE TABLE IF NOT EXISTS sf_recordtype (
  id STRING, name STRING, sobjecttype STRING
);

CREATE TABLE IF NOT EXISTS sf_contact (
  accountid STRING, name STRING
);
