/*
 * Spark batch job that builds two fraud reports in the Hive database named in app.conf. It runs a
 * lines query alone, and wrapped between the client head and tail fragments, for the client
 * report. Each result keeps only rows whose modified flag is 1, drops that flag, adds today's date
 * as day and overwrites its report table.
 */
package com.quatano

import java.time.LocalDateTime

import com.quatano.model.QueriesFraude
import com.typesafe.config.ConfigFactory
import org.apache.log4j.Logger
import org.apache.spark.sql.{DataFrame, SparkSession}
import org.apache.spark.sql.functions.{col, lit}

object ReportFraude {

    def main(args: Array[String]): Unit = {

        val logger: Logger = Logger.getLogger(this.getClass.getName)

        val conf = ConfigFactory.load("app.conf")
        val today = LocalDateTime.now().toLocalDate.toString
        val database = conf.getString("db.name")

        // These dynamic-partition settings let insertInto take partition values from the rows
        // being written.
        val spark = SparkSession.builder().appName("REPORT FRAUDE")
            .config("hive.exec.dynamic.partition", "true")
            .config("hive.exec.dynamic.partition.mode", "nonstrict")
            .enableHiveSupport().getOrCreate()

        logger.info(s"Starting process...")

        // Switching database lets unqualified table names in the query texts resolve against the
        // configured one.
        spark.sql(s"USE $database")

        val lq = QueriesFraude.linesQuery
        val ch = QueriesFraude.cliHeadQuery
        val ct = QueriesFraude.cliTailQuery

        // insertInto matches columns by position, so modified must be dropped and day appended
        // last to fit the table.
        val fraudeClientesDF: DataFrame = spark.sql(ch + lq + ct).filter(col("modified") === 1).drop("modified")

        fraudeClientesDF
            .withColumn("day", lit(today))
            .repartition(1)
            .write
            .mode("overwrite")
            .insertInto(s"$database.report_fraude_clientes")

        val fraudeLinesDF = spark.sql(lq).filter(col("modified") === 1).drop("modified")

        fraudeLinesDF
            .withColumn("day", lit(today))
            .repartition(1)
            .write
            .mode("overwrite")
            .insertInto(s"$database.report_fraude_lineas")

        logger.info(s"Process finished...")

        spark.stop()
    }
}
