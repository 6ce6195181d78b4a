/*
 * Captures a handwritten signature on a gesture view, uploads it as a PNG for a transaction, and
 * returns the transaction response to the hosting activity. onCreate reads the transaction from
 * the arguments and loads store credentials into storeConfig before any view exists. Continue
 * snapshots the drawing into digitalSignature and requests voucher data. The observer reacts to
 * SuccessVoucher by uploading that snapshot, then ends the activity on either signature outcome.
 * The upload depends on digitalSignature, which is set only by the Continue handler.
 */
package com.fenlebex.wpos.signature

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.viewModels
import com.fenlebex.android.repository.database.repository.StoreUserRepository
import com.fenlebex.android.repository.database.repository.TerminalConfigRepository
import com.fenlebex.commons.repository.preference.Preference
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.wpos.R
import com.fenlebex.wpos.databinding.FragmentSignatureWpos4Binding
import com.fenlebex.wpos.io.StoreConfig
import com.fenlebex.wpos.transaction.AcceptDialog
import com.fenlebex.wpos.transaction.CardTransactionActivity
import dagger.hilt.android.AndroidEntryPoint
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

@AndroidEntryPoint
class SignatureFragment : Hilt_SignatureFragment() {
    /**
     * Both repositories are read only in initStoreConfig, which onCreate calls.
     */
    @Inject lateinit var storeUserRepository: StoreUserRepository
    @Inject lateinit var terminalConfigRepository: TerminalConfigRepository

    /**
     * Built once in onCreate; every request takes its store id, branch id and JWT from here.
     */
    private lateinit var storeConfig: StoreConfig

    private val TAG = SignatureFragment::class.java.name

    private var _binding: FragmentSignatureWpos4Binding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!
    private lateinit var transactionResponse: TransactionResponse
    /**
     * Read from the arguments with an empty fallback; storeConfig takes its terminal id from
     * Preference instead.
     */
    private var terminalId: String? = null
    private val viewModel: SignatureViewModel by viewModels()
    /**
     * Assigned by the Continue handler just before the voucher request, so the upload path always
     * finds it set.
     */
    private lateinit var digitalSignature: Bitmap


    companion object {
        /**
         * The bundle must hold a serializable "transactionResponse"; onCreate casts it to a
         * non-null type and throws if it is missing.
         */
        fun newInstance(bundle: Bundle): SignatureFragment {
            return SignatureFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        transactionResponse = arguments?.getSerializable("transactionResponse") as TransactionResponse
        terminalId = arguments?.getString("terminalId", "") ?: ""
        // Runs before the view is created, so storeConfig is ready before any button can be
        // clicked.
        initStoreConfig()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentSignatureWpos4Binding.inflate(inflater, container, false)
        return binding.root
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Cancelling the pending clear animation makes the canvas empty at once, and Continue
        // stays disabled until a new stroke is drawn.
        binding.tvRepeatSignature.setOnClickListener {
            binding.signatureGesture.cancelClearAnimation()
            binding.signatureGesture.clear(true)
            binding.buttonContinueSignature.isEnabled = false
        }

        binding.signatureGesture.setOnTouchListener { _, _ ->
            binding.buttonContinueSignature.isEnabled = binding.signatureGesture.gesture.length != 0f

            true
        }

        binding.buttonContinueSignature.setOnClickListener {

            // A null gesture and a zero-length gesture both show the same empty-signature dialog
            // and stop there.
            if (binding.signatureGesture.gesture == null) {
                AcceptDialog(getString(R.string.wpos_empty_signature)).show(
                    requireActivity().supportFragmentManager,
                    tag
                )
            } else if (binding.signatureGesture.gesture.length == 0f) {
                AcceptDialog(getString(R.string.wpos_empty_signature)).show(
                    requireActivity().supportFragmentManager,
                    tag
                )
            } else {
                // This snapshot, taken at click time, is the bitmap that sendSignatureImage later
                // saves and uploads.
                digitalSignature = setViewToBitmapImage(binding.signatureGesture)

                val storeId = storeConfig.storeId
                val branchId = storeConfig.storeBranchId
                val token = storeConfig.jwt

                // Without a transaction id, no request is sent and the button stays clickable.
                transactionResponse.transaction?.transactionId?.let {
                    // Stops repeated taps from sending duplicate voucher requests.
                    binding.buttonContinueSignature.isClickable = false
                    viewModel.onEvent(
                        SignatureIntent.GetVoucherData(
                                branchId.toString(),
                                storeId,
                                it,
                                token
                        )
                    )
                }
            }
        }

        // The observer is bound to the view lifecycle, so effects stop arriving once the view is
        // destroyed.
        viewModel.viewState.observe(viewLifecycleOwner){
            when(it.effect){
                SignatureEffect.ErrorVoucher ->{
                    binding.buttonContinueSignature.isClickable = true
                    Toast.makeText(requireContext(), "ErrorService", Toast.LENGTH_SHORT).show()
                }
                SignatureEffect.SuccessVoucher ->{
                    if (it.dataBinding.transactionResponse != null) {
                        val bytes = ByteArrayOutputStream()

                        setViewToBitmapImage(binding.signatureGesture).compress(
                            Bitmap.CompressFormat.PNG,
                            100,
                            bytes
                        )

                        var transactionNumber = it.dataBinding.transactionResponse?.transaction?.transactionId ?: ""
                        // The transaction id comes from the new state and falls back to an empty
                        // string.
                        sendSignatureImage(transactionNumber)
                    }
                }
                is SignatureEffect.SuccessSignature ->{
                    val bundle = Bundle().apply {
                        putSerializable("transactionResponse", it.dataBinding.transactionResponse)
                    }

                    val data = Intent().apply {
                        putExtras(bundle)
                    }

                    // The success and error branches both finish with the same result code and the
                    // latest response, so only the response content differs.
                    requireActivity().setResult(CardTransactionActivity.RESULT_OK_VOUCHER, data)
                    requireActivity().finish()
                }
                is SignatureEffect.ErrorSignature ->{
                    val bundle = Bundle().apply {
                        putSerializable("transactionResponse", it.dataBinding.transactionResponse)
                    }

                    val data = Intent().apply {
                        putExtras(bundle)
                    }

                    requireActivity().setResult(CardTransactionActivity.RESULT_OK_VOUCHER, data)
                    requireActivity().finish()
                }
                else -> {}
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Renders the view at its current size into an ARGB_8888 bitmap; a view that has not been laid
     * out has zero width or height, and createBitmap throws IllegalArgumentException for that.
     */
    private fun setViewToBitmapImage(view: View): Bitmap {
        val x = view.width
        val y = view.height
        val returnedBitmap = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(returnedBitmap)
        view.draw(canvas)

        return returnedBitmap
    }

    /**
     * Writes digitalSignature to disk, wraps the file as a multipart part named "signature" with
     * the image/png type, and sends it with the store credentials.
     */
    private fun sendSignatureImage(transactionNumber: String) {
        val filesURL = saveImageExternal(digitalSignature)
        val file = File(filesURL.path)
        val requestFile = file.asRequestBody("image/png".toMediaTypeOrNull())
        val body = MultipartBody.Part.createFormData("signature", file.name, requestFile)
        Log.d(TAG, " path ${filesURL.path} part $body")

        val storeId = storeConfig.storeId
        val branchId = storeConfig.storeBranchId
        val token = storeConfig.jwt

        viewModel.onEvent(
            SignatureIntent.SendSignature(
                branchId,
                storeId,
                transactionNumber,
                token,
                body
            )
        )
    }

    private fun saveImageExternal(image: Bitmap): Uri {
        var uri: Uri = Uri.parse("")
        try {
            // The fixed file name means each capture overwrites the previous one in the
            // app-specific external directory.
            val file = File(requireActivity().getExternalFilesDir("Signatures"), "signature.png")
            val fOut = FileOutputStream(file)
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            image.compress(Bitmap.CompressFormat.PNG, 100, fOut)
            fOut.close()
            uri = Uri.fromFile(file)
        } catch (e: IOException) {
            Log.d(TAG, "IOException while trying to write file for sharing: " + e.message)
        }
        return uri
    }

    /**
     * runBlocking blocks the calling thread until all repository reads finish. A missing store
     * user yields -1 ids and an empty token, and a missing terminal config turns MSI off.
     */
    private fun initStoreConfig() = runBlocking {

        val storeId = storeUserRepository.getStoreUser()?.storeId ?: -1
        val branchId = storeUserRepository.getStoreUser()?.storeBranchId ?: -1
        val token = storeUserRepository.getStoreUser()?.jwt ?: ""
        val isMsiEnable = terminalConfigRepository.getTerminalConfig()?.isMsiEnable ?: false
        val terminalId = Preference.getInstance().terminalId
        this@SignatureFragment.storeConfig = StoreConfig(storeId, branchId, terminalId, token, isMsiEnable, storeUserRepository.getStoreUser()?.refreshToken ?: "", null)
    }

}
