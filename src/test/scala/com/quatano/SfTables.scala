package com.quatano

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

import scala.io.Source

import com.typesafe.config.ConfigFactory
import org.apache.spark.sql.{Row, SparkSession}
import org.apache.spark.sql.functions.col

/**
 * Builds the Salesforce replica and report tables from the project's own DDL, in db.name's
 * database, and fills the replica tables with the rows a test gives as column -> value maps.
 */
object SfTables {

  val database: String = ConfigFactory.load("app.conf").getString("db.name")
  val today: String = LocalDateTime.now.toLocalDate.toString
  val now: String = LocalDateTime.now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
  val longAgo = "2020-01-01 10:00:00"

  def session(): SparkSession = SparkSession.builder().enableHiveSupport().getOrCreate()

  def load(rows: (String, Seq[Map[String, String]])*): SparkSession = {
    val spark = session()
    spark.sql(s"DROP DATABASE IF EXISTS $database CASCADE")
    spark.sql(s"CREATE DATABASE $database")
    spark.sql(s"USE $database")
    Seq("stubs/sf_tables.sql", "src/main/resources/report_tables.sql")
      .flatMap(file => Source.fromFile(file).mkString.split(";"))
      .map(_.trim).filter(_.nonEmpty).foreach(spark.sql)
    rows.foreach { case (table, values) =>
      val schema = spark.table(table).schema
      val data = values.map(v => Row.fromSeq(schema.fieldNames.map(name => v.getOrElse(name.toLowerCase, null))))
      spark.createDataFrame(spark.sparkContext.parallelize(data), schema).write.insertInto(table)
    }
    spark
  }

  /** What a job wrote into a report table's partition for day; read through a new session. */
  def written(table: String, day: String = today): Seq[Row] =
    session().table(s"$database.$table").where(col("day") === day).collect().toSeq

  def asset(id: String, productcode: String, status: String, lastmodifieddate: String, account: String = "ACC1"): Map[String, String] =
    Map("id" -> id, "productcode" -> productcode, "status" -> status, "lastmodifieddate" -> lastmodifieddate,
      "accountid" -> account, "purchasedate" -> longAgo)

  def info(asset: String, phones: String = null, mobile: String = null, iua: String = null): Map[String, String] =
    Map("id" -> s"AI-$asset", "orx_lp_as_additional_information__c" -> asset, "broadsoft_phones__c" -> phones,
      "mobile_phone_number__c" -> mobile, "iua__c" -> iua, "lastmodifieddate" -> longAgo)

  def account(id: String): Map[String, String] = Map("id" -> id, "parentid" -> "", "name" -> s"$id SL", "cif__c" -> s"CIF-$id")

  /** The Status history of an asset activated, deactivated and activated again, last on 2026-03-01 at 10:00. */
  def reactivated(asset: String): Seq[Map[String, String]] =
    Seq("Activated" -> "2026-01-01 10:00:00", "Deactivated" -> "2026-02-01 10:00:00", "Activated" -> "2026-03-01 10:00:00")
      .map { case (status, at) => Map("assetid" -> asset, "field" -> "Status", "newvalue" -> status, "createddate" -> at) }
}
